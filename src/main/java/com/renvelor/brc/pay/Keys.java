/*
 * Empty final class in the pay package, declaring no members.
 */
package com.renvelor.brc.pay;

public final class Keys {}
