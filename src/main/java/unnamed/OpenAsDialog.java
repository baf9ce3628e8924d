/*
 * Lets the user open a uri as text, audio, image or video. Each of the four rows in the layout
 * shares one click listener. The clicked row's id picks a MIME type, the dialog closes, and an
 * OpenResultHandlerJob then opens the uri that newInstance stored in the arguments, using that
 * type.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weltaza.astro.R;

import unnamed.DialogButtons.ButtonType;

public class OpenAsDialog extends BaseDialogFragment2 implements View.OnClickListener {

   /**
    * Parsed once and shared by every instance. The audio, image and video entries use wildcard
    * subtypes.
    */
   private static final MimeType textMimeType = MimeType.parse( "text/plain" );
   private static final MimeType audioMimeType = MimeType.parse( "audio/*" );
   private static final MimeType imageMimeType = MimeType.parse( "image/*" );
   private static final MimeType videoMimeType = MimeType.parse( "video/*" );

   public static OpenAsDialog newInstance( Uri uri ) {

      Bundle args = new Bundle();
      args.putParcelable( "com.weltaza.astro.URI", uri );

      OpenAsDialog dialog = new OpenAsDialog();
      dialog.setArguments( args );
      return dialog;
   }

   @Override
   public void onViewCreated( View view, Bundle savedInstanceState ) {
      super.onViewCreated( view, savedInstanceState );

      LinearLayout ll_text = (LinearLayout) view.findViewById( R.id.ll_open_as_text );
      LinearLayout ll_audio = (LinearLayout) view.findViewById( R.id.ll_open_as_audio );
      LinearLayout ll_image = (LinearLayout) view.findViewById( R.id.ll_opan_as_image );
      LinearLayout ll_video = (LinearLayout) view.findViewById( R.id.ll_open_as_video );

      ll_text.setOnClickListener( this );
      ll_audio.setOnClickListener( this );
      ll_image.setOnClickListener( this );
      ll_video.setOnClickListener( this );
   }

   /**
    * The view id selects the type. An id outside the four rows only dismisses the dialog and
    * starts nothing.
    */
   @Override
   public void onClick( View v ) {

      MimeType type;
      
      switch(v.getId()) {
         case R.id.ll_open_as_text:
            type = textMimeType;
            break;
         case R.id.ll_open_as_audio:
            type = audioMimeType;
            break;
         case R.id.ll_opan_as_image:
            type = imageMimeType;
            break;
         case R.id.ll_open_as_video:
            type = videoMimeType;
            break;
         default:
            dialog.dismiss();
            return;
      }
      
      // The dialog is dismissed before the job starts, so it closes even if the job setup below
      // fails.
      dialog.dismiss();
      
      try {
         // The host activity must be an AstroActivity. If it is not, the cast throws, the error is
         // logged, and nothing is opened.
         OpenResultHandlerJob  job = new OpenResultHandlerJob((AstroActivity) getActivity(), type);
         Uri uri = getArguments().getParcelable( "com.weltaza.astro.URI" );
         job.setArgs( new UriRequest( uri, false, true ) );
         job.start();
      } catch (ClassCastException e) {
         AppLog.error( "OpenAs", e.getMessage(), e );
      }
   }

   /**
    * Positive only dismisses the dialog; getButtonLabels supplies a single cancel label.
    */
   @Override
   public void onDialogButton( ButtonType buttonType ) {
      switch ( buttonType ) {
         case Positive:
            dialog.dismiss();
            break;
         default:
            super.onDialogButton( buttonType );
      }
   }

   @Override
   public int[] getButtonLabels() {
      return new int[] { R.string.cancel };
   }

   @Override
   public int getDialogIconResId() {
      return 0;
   }

   @Override
   public int getDialogTitleResId() {
      return R.string.open;
   }

   @Override
   public int getLayoutResId() {
      return R.layout.dialog_open_as;
   }

   @Override
   public String getDialogTag() {
      return "OpenAs";
   }
}
