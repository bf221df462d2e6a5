package com.belvilin.bean;

/**
 * Item of the "my classes" list; no field is read.
 */
public class MyClassModel {
}
