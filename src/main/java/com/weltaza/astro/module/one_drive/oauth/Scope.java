/*
 * Lists the permission scopes a sign-in can request. toString returns the wire name, which
 * AuthorizeRequest joins with spaces into the scope parameter.
 */
package com.weltaza.astro.module.one_drive.oauth;

public enum Scope {

  SIGN_IN("openid"),
  USER_READ("User.ReadWrite"),
  BASIC("Contacts.Read"),
  OFFLINE_ACCESS("offline_access"),
  ONEDRIVE_UPDATE("Files.ReadWrite"),
  CONTACTS_CREATE("Contacts.ReadWrite");

  private final String name;

  private Scope(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
