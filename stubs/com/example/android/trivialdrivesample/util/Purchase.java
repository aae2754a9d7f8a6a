/*
 * Stand-in for Google Play in-app billing's purchase record (used by the IabHelper
 * stand-in): handed on with a paid purchase; nothing reads it.
 */
package com.example.android.trivialdrivesample.util;

/**
 * Holds no purchase data, unlike the sample's purchase record.
 */
public class Purchase {
}
