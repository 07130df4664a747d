/*
 * The three gender values; UNKNOWN comes first, so its ordinal is 0.
 */
package com.solsatra.glads;

public enum GLAdsGender
{
	UNKNOWN, MALE, FEMALE
}
