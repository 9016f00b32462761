package com.fingpay.microatmsdk.data;

/**
 * Stand-in for the micro-ATM SDK's data model TxnLimitsRespModel (outside SDK): garteto.SessionData only holds
 * a reference to it, so it has no members.
 */
public class TxnLimitsRespModel {
}
