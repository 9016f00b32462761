package com.fingpay.microatmsdk.data;

/**
 * The micro-ATM SDK's data model TransactionInfoHistory: garteto.SessionData only holds a reference to it, so it has
 * no members.
 */
public class TransactionInfoHistory {
}
