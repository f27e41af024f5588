/*
 * Names the sign-in providers an account can use, plus Unknown.
 */
package com.evrelor.client.connect;

public enum ConnectType{Google, Twitter, Facebook, Evrelor, Unknown}
