package com.base.module.account;

/**
 * The call center settings an account may carry.
 */
public class BsCallCenter {
}
