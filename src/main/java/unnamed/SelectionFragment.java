/*
 * Base fragment that ties a selection-capable adapter to a support action mode. An adapter data
 * observer calls onSelectionChanged, which starts the mode once the selected count is positive,
 * sets the count as its title, and finishes the mode when the count reaches zero. The fragment is
 * itself the ActionMode.Callback: it inflates the menu given to setMenuResource and tells the
 * host, through interfaces cast from the attached context, when the mode toggles. Ending the mode
 * clears the adapter's selection. Subclasses override getSelectionMode and isRetainingSelection,
 * which are reported to the host on resume.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.widget.ActionModeListener;
import com.weltaza.astro.gui.widget.SelectionModeListener;

/**
 * Base fragment that handles the action mode used while items are selected.
 */
public class SelectionFragment extends Fragment implements ActionMode.Callback {

  /**
   * These three fields hold the same attached context cast to different interfaces.
   */
  protected SelectionHost host;

  protected ActionModeListener actionModeListener;
  protected SelectionModeListener resumeListener;

  private boolean mCreated = false;
  private boolean mStarted = false;
  private boolean destroyed = false;

  private RecyclerView.AdapterDataObserver adapterObserver;
  private SelectionController adapter;
  private View emptyView;

  private ActionMode actionMode;
  private Menu menu;
  /**
   * -1 means no menu; onCreateActionMode then returns false and no mode starts.
   */
  private int menuResource = -1;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    mCreated = true;
    // Only onChanged is overridden, and the default item-range callbacks do nothing, so only full
    // notifyDataSetChanged calls refresh the selection.
    adapterObserver = new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        onSelectionChanged();
      }
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mCreated = false;
    destroyed = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    mStarted = true;

    // Every start resets the action bar title to the home string.
    getHostActivity().setActionBarTitleRes( R.string.home );
  }

  @Override
  public void onStop() {
    super.onStop();
    mStarted = false;
  }

  @Override
  public void onAttach( Context context ) {
    super.onAttach( context );
    try {
      // The casts run in order, so a ClassCastException leaves the later fields unset.
      host = (SelectionHost) context;
      actionModeListener = (ActionModeListener) context;
      resumeListener = (SelectionModeListener) context;
    } catch ( ClassCastException e ) {
      AppLog.error( "Fragment", e, e.getMessage() );
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Unregisters the observer so the adapter stops calling into a detached fragment.
    if ( adapter != null ) {
      ( (RecyclerView.Adapter) adapter ).unregisterAdapterDataObserver( adapterObserver );
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Null checks cover a failed cast in onAttach.
    if ( host != null ) {
      host.setRetainingSelection( isRetainingSelection() );
    }
    if ( resumeListener != null ) {
      resumeListener.setSelectionMode( getSelectionMode() );
    }
  }

  @Override
  public void onSaveInstanceState( Bundle outState ) {
    // Puts a dummy entry so the saved state is never empty.
    outState.putString( "WORKAROUND_FOR_BUG_19917_KEY",
        "WORKAROUND_FOR_BUG_19917_VALUE" );
    super.onSaveInstanceState( outState );
  }

  @Override
  public boolean onCreateActionMode( ActionMode mode, Menu menu ) {
    // Inflate a menu resource providing context menu items
    if ( menuResource != -1 ) {
      mode.getMenuInflater().inflate( menuResource, menu );
      this.menu = menu;
      // Passes false when the mode is created; onDestroyActionMode passes true.
      actionModeListener.onActionModeToggled( false );
      return true;
    }
    return false;
  }

  @Override
  public void onDestroyActionMode( ActionMode mode ) {
    if ( adapter != null ) {
      // Ending the mode, by the user or through finishActionMode, always drops the selection.
      adapter.clearSelection();
    }
    actionModeListener.onActionModeToggled( true );
    // Clearing the field lets the next selection start a new mode.
    actionMode = null;
  }

  public
  AstroActivity getHostActivity() {
    // Returns null when the fragment is not attached.
    return (AstroActivity) getActivity();
  }

  /**
   * Subclasses should override this if they provide selection modes
   */
  protected SelectionModeListener.ViewMode getSelectionMode() {
    return SelectionModeListener.ViewMode.NONE;
  }

  protected void setAdapter( SelectionController adapter ) {
    // The old adapter is unregistered first so it cannot keep notifying this fragment. The new one
    // must be non-null and a RecyclerView.Adapter.
    if ( this.adapter != null ) {
      ( (RecyclerView.Adapter) this.adapter ).unregisterAdapterDataObserver( adapterObserver );
    }
    this.adapter = adapter;
    ( (RecyclerView.Adapter) this.adapter ).registerAdapterDataObserver( adapterObserver );
  }

  protected void setEmptyView( View view ) {
    emptyView = view;
  }

  protected void setMenuResource( int menuRes ) {
    menuResource = menuRes;
  }

  protected MenuItem findMenuItem( int id ) {
    // menu is set only when an action mode inflates its menu, so this returns null before the
    // first mode.
    if ( menu == null ) {
      return null;
    }
    return menu.findItem( id );
  }

  protected void onSelectionChanged() {
    updateSelection();
  }

  protected void updateSelection() {
    if ( adapter == null ) {
      return;
    }

    // Example: three selected items start the mode if needed and format quantity_items_selected
    // with 3, while zero items finish the mode.
    int count = adapter.getSelectedItems().size();
    if ( count > 0 ) {
      if ( actionMode == null ) {
        setActionMode( true );
      }
      String title = String.format( getString( R.string.quantity_items_selected ),
          count );
      // startSupportActionMode may return null (for example, when onCreateActionMode returns
      // false), so the title is only set on a started mode.
      if ( actionMode != null ) {
        actionMode.setTitle( title );
      }
    } else {
      setActionMode( false );
    }
  }

  /**
   * Only real transitions act; asking for the state that already holds does nothing.
   */
  protected void setActionMode( boolean active ) {
    if ( actionMode != null ) {
      if ( !active ) {
        finishActionMode();
      }
    } else {
      if ( active ) {
        actionMode = getHostActivity().startSupportActionMode( this );
      }
    }
  }

  protected void finishActionMode() {
    // Finishing is posted to the application handler, so actionMode stays non-null until the task
    // runs, and the inner check guards against a repeated post.
    ASTRO.getInstance().getHandler().post( new Runnable() {
      @Override
      public void run() {
        if ( actionMode != null ) {
          actionMode.finish();
          actionMode = null;
          AstroActivity activity =
              getHostActivity();
          // The fragment may have been detached before the task runs.
          if ( activity != null ) {
            activity.finishActionMode();
          }
        }
      }
    } );
  }

  public boolean isActionMode() {
    return actionMode != null;
  }

  @Override
  public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
    // Handles no items by default; subclasses override this to act on menu clicks.
    return false;
  }

  protected boolean isRetainingSelection() {
    return false;
  }

  @Override
  public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
    return true;
  }
}
