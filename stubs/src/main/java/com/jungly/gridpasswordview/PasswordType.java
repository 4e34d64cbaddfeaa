/*
 * Stand-in for the password-grid library's PasswordType: which characters GridPasswordView takes.
 */
package com.jungly.gridpasswordview;

/**
 * Only NUMBER here; the library also has text types.
 */
public enum PasswordType {
	NUMBER
}
