/*
 * Fixed catalogue of analytics events, each constant carrying the event-name string to be logged
 * plus a label and an optional flag. Callers hand a constant to MobilePlatformsManager, which
 * checks hasName and then passes getEventName to FirebasePlatform.logEvent.
 */
package unnamed;


public enum AnalyticsEvent {
  /**
   * Every constant uses the two-argument constructor with a null label, so optional ends up false
   * for all of them. The string, not the constant name, is what gets logged; e.g.
   * EVENT_STORAGE_MANAGER_DELETED logs storage_manager_delete.
   */
  EVENT_UAP("uap", null),
  EVENT_UAP_ENABLE("uap_enable", null),
  EVENT_UAP_NOT_NOW("uap_not_now", null),
  EVENT_UAP_DIALOG("uap_dialog", null),
  EVENT_UAP_DIALOG_CANCEL("uap_dialog_cancel", null),
  EVENT_UAP_DIALOG_CONTINUE("uap_dialog_continue", null),
  EVENT_TB_STARTUP_TIME("tb_startup_time", null),

  /**
   * The logged strings do not always mirror the constant names: the two STARTED constants below
   * log start_new_user and start_existing_user, and EVENT_ON_BOARDING_INTEL_CONSENT logs
   * on_boarding_intelligence_consent.
   */
  EVENT_ON_BOARDING_START("on_boarding_start", null),
  EVENT_ON_BOARDING_STARTED_NEW_USER("on_boarding_start_new_user", null),
  EVENT_ON_BOARDING_STARTED_EXISTING_USER("on_boarding_start_existing_user", null),
  EVENT_ON_BOARDING_STORAGE_PERMISSION("on_boarding_storage_permission", null),
  EVENT_ON_BOARDING_UAP("on_boarding_uap", null),
  EVENT_ON_BOARDING_UAP_ENABLE("on_boarding_uap_enable", null),
  EVENT_ON_BOARDING_UAP_NOT_NOW("on_boarding_uap_not_now", null),
  EVENT_ON_BOARDING_UAP_DIALOG_CANCEL("on_boarding_uap_dialog_cancel", null),
  EVENT_ON_BOARDING_UAP_DIALOG_CONTINUE("on_boarding_uap_dialog_continue", null),
  EVENT_ON_BOARDING_ALL_SET("on_boarding_all_set", null),
  EVENT_ON_BOARDING_ACCEPTED_TOS_PP("on_boarding_accepted_tos_pp", null),
  EVENT_ON_BOARDING_APP_CONSENT("on_boarding_app_consent", null),
  EVENT_ON_BOARDING_INTEL_CONSENT("on_boarding_intelligence_consent", null),

  EVENT_ON_BOARDING_GRANTED_PERMISSIONS("on_boarding_granted_permissions", null),
  EVENT_ON_BOARDING_DONE_CLICKED("on_boarding_done_clicked", null),
  EVENT_ON_BOARDING_UAP_GRANTED("on_boarding_uap_granted", null),
  EVENT_ON_BOARDING_CONSENT_START("on_boarding_consent_start", null),
  EVENT_ON_BOARDING_CLICKED_EU_PP("on_boarding_clicked_eu_pp", null),
  EVENT_ON_BOARDING_CLICKED_EU_TOS("on_boarding_clicked_eu_tos", null),

  EVENT_APP_MANAGER_UAP("app_manager_uap", null),
  EVENT_APP_MANAGER_UAP_ENABLE("app_manager_uap_enable", null),
  EVENT_APP_MANAGER_UAP_NOT_NOW("app_manager_uap_not_now", null),
  EVENT_APP_MANAGER_UAP_DIALOG_CONTINUE("app_manager_uap_dialog_continue", null),
  EVENT_APP_MANAGER_UAP_DIALOG_CANCEL("app_manager_uap_dialog_cancel", null),
  EVENT_APP_MANAGER_UAP_GRANTED("app_manager_uap_granted", null),
  EVENT_APP_MANAGER_LAUNCHED("app_manager_launched", null),
  EVENT_APP_MANAGER_BACKUP("app_manager_backup", null),
  EVENT_APP_MANAGER_RESTORE("app_manager_restore", null),
  EVENT_APP_MANAGER_DELETE("app_manager_delete", null),
  EVENT_APP_MANAGER_BACKUP_LOCATION("app_manager_backup_location", null),
  EVENT_APP_MANAGER_BACKUP_LOCATION_CLOUD("app_manager_backup_location_cloud", null),

  EVENT_STORAGE_MANAGER_LAUNCHED("storage_manager_launched", null),
  EVENT_STORAGE_MANAGER_SORTING("storage_manager_sorting", null),
  EVENT_STORAGE_MANAGER_DELETED("storage_manager_delete", null),

  EVENT_FILE_MANAGER_MOVE("file_manager_move", null),
  EVENT_FILE_MANAGER_COPY("file_manager_copy", null),
  EVENT_FILE_MANAGER_OPEN("file_manager_open", null),
  EVENT_FILE_MANAGER_DELETE("file_manager_delete", null),
  EVENT_FILE_MANAGER_FOLDER("file_manager_folder", null),

  EVENT_ADD_CLOUD_LOCATION("cloud_location_added", null),
  EVENT_FILE_TYPE_SELECTED("file_type_selected", null),
  EVENT_SHARE_ATTEMPT("share_attempt", null),
  EVENT_SHARE_IMAGE_WHATSAPP("share_image_whatsapp", null),

  EVENT_HOME_SCREEN_STORAGE("home_screen_storage", null),
  EVENT_HOME_SCREEN_UNUSED_APPS("home_screen_unused_apps", null),

  EVENT_SMB_SHARE_ADDED("smb_share_added", null),
  EVENT_SMB_SHARE_REMOVED("smb_share_removed", null),

  EVENT_SETTINGS_PRIVACY("settings_privacy", null),
  EVENT_SETTINGS_PRIVACY_OPT_OUT("settings_privacy_opt_out", null);

  /**
   * Set once by the constructor; getEventName returns it unchanged and hasName tests it.
   */
  private String eventName;
  private String label;
  private boolean optional;

  /**
   * Delegates with optional set to false, which is the path every constant above takes.
   */
  AnalyticsEvent(String eventName, String label) {
    this(eventName, label, false);
  }

  AnalyticsEvent(String eventName, String label, boolean optional) {
    this.eventName = eventName;
    this.label = label;
    this.optional = optional;
  }

  public String getEventName() {
    return this.eventName;
  }

  /**
   * MobilePlatformsManager.logEventWithBundle skips any event for which this returns false, so
   * such an event is dropped without an error.
   */
  public boolean hasName() {
    return StringUtils.isNotEmpty(eventName);
  }
}
