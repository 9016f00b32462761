/*
 * Symmetric or asymmetric key models for authentication.
 */
package com.newland.mtype.module.common.security;

/**
 * Authentication models.
 */
public enum CertifiedModel {
	SYMMETRIC, ASYMMETRIC
}
