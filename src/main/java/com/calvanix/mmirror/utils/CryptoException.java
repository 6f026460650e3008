/*
 * Checked exception carrying an optional message, thrown by DES failures.
 */
package com.calvanix.mmirror.utils;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }
}
