package com.weltaza.astro.module.one_drive.oauth;

public enum GrantType {

  AUTHORIZATION_CODE("authorization_code"),
  REFRESH_TOKEN("refresh_token");

  private final String name;

  private GrantType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Returns the wire value sent as grant_type.
    return this.name;
  }
}
