/*
 * Lists the OAuth response types; toString gives the exact value sent in the response_type query
 * parameter.
 */
package com.weltaza.astro.module.one_drive.oauth;

public enum ResponseType {

  CODE("code"),
  TOKEN("token");

  private final String name;

  private ResponseType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
