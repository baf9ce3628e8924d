package unnamed;

/**
 * A Context that broadcast receivers are handed in onReceiveIntent: the app's activities and
 * services, or a PreferenceContextWrapper around any other Context. Its shared preferences are
 * PreferenceStores.
 */
public interface ReceiverContext {
}
