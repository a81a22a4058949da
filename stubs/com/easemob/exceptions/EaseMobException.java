// Stand-in for the EaseMob chat SDK: error of a chat operation.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
