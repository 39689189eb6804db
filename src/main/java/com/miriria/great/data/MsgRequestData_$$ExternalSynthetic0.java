/*
 * Declares an empty public class with no fields or methods.
 */
package com.miriria.great.data;

public class MsgRequestData_$$ExternalSynthetic0 {
}
