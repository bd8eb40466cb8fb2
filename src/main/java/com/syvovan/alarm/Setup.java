/*
 * Declares an empty public class with no members.
 */
package com.syvovan.alarm;

public class Setup {

}
