package com.pelralia.googlebilling.util;

/**
 * Stand-in for a completed in-app purchase. The billing stand-in never completes one.
 */
public class Purchase {
}
