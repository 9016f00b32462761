package com.fingpay.microatmsdk.data;

/**
 * The micro-ATM SDK's data model TxnLimitsRespModel: garteto.SessionData only holds a reference to it, so it has
 * no members.
 */
public class TxnLimitsRespModel {
}
