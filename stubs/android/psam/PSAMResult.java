package android.psam;

/**
 * Stand-in for the PSAM result type of a terminal's system API, which is not in the public SDK.
 * PsamManager only names it as a return type, so it has no members.
 */
public class PSAMResult {
}
