package unnamed;

import android.os.Bundle;

/**
 * State comes from the saved instance first, and falls back to the fragment arguments only when
 * that restore fails.
 */
public abstract class ArgsFragment extends SelectionFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // restoreState receives null on first creation, so it must handle null and report false then.
    if (!restoreState(savedInstanceState)) {
      restoreState(getArguments());
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Subclass state is written before the base class adds its own entry.
    saveState(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Save all information required to init this fragment into out.
   * 
   * @param out the bundle to write to
   * @return the bundle initialized with saved information
   */
  public abstract Bundle saveState(Bundle out);

  /**
   * Use all information from in to init this fragment.
   * 
   * @param in the bundle to read from
   * @return true if recovery is successful, false otherwise
   */
  public abstract boolean restoreState(Bundle in);

}
