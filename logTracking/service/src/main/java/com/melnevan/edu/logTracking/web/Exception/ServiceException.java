/*
 * Unchecked exception type whose only constructor is private, so only this class can create
 * instances.
 */
package com.melnevan.edu.logTracking.web.Exception;

public class ServiceException extends RuntimeException {

	private ServiceException(String message) {
	}

}
