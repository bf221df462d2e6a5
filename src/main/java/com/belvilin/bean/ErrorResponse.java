package com.belvilin.bean;

/**
 * Error body sent by the server; read through the public field.
 */
public class ErrorResponse {

    public String message;
}
