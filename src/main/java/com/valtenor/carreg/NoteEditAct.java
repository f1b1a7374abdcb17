/*
 * Edits the text note and optional photo of one record, chosen by the "_id" and "isTrans" extras.
 * Clicking the save view writes the text to the database and returns it as "note_key". The photo
 * is kept at imageFile from imageFileFor(isTrans). The camera writes straight into that file, a
 * gallery pick is copied into it, and updateImageButtons reads it back to decide which buttons are
 * usable and what to show. onStart refreshes the image area, while onPause and onResume keep typed
 * text across a pause such as a trip to the camera.
 */
package com.valtenor.carreg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mojauto.R;

import java.io.File;
import java.io.IOException;

public class NoteEditAct extends Activity implements TextWatcher, View.OnClickListener
{
    /**
     * Static, so App's database session must exist when this class is first loaded; the two
     * prefixes keep the files for the two isTrans cases apart.
     */
    private static final String newImagePrefix = "N." + App.getInstance().getDbSession().getUniqueIdentifier() + "_IMG_"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String viewImagePrefix = "V." + App.getInstance().getDbSession().getUniqueIdentifier() + "_IMG_";//$NON-NLS-1$//$NON-NLS-2$
    /**
     * Return the image file belonging to this note
     * @return image File for photos in this Activity
     */
    private File imageFileFor( boolean isTrans )
    {
        // With isTrans true and noteId 12 the file is newImagePrefix + "12.jpeg", stored in the
        // directory from App.getInstance().getNotesDir().
        return ( isTrans ) ? new File( App.getInstance().getNotesDir(),
                        newImagePrefix + noteId + ".jpeg" ) //$NON-NLS-1$
                : new File( App.getInstance().getNotesDir(),
                        viewImagePrefix + noteId + ".jpeg" ); //$NON-NLS-1$
    }
    /**
     * Convert a content Uri from Gallery Image Pick Intent into an absolute
     * file path
     * @param selectedPhotoUri starter file Uri
     * @return String absolute file path
     */
    private String getPathFromUri( Uri selectedPhotoUri )
    {
        String filePath = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Reads the MediaStore DATA column of the first row as the picked file's path. No cursor,
        // no row or no such column gives null.
        Cursor cursor = getContentResolver().query( selectedPhotoUri,
                filePathColumn, null, null, null );
        if ( cursor == null )
            return null;
        try
        {
            int columnIndex = cursor.getColumnIndex( filePathColumn[0] );
            if ( cursor.moveToFirst() && columnIndex >= 0 )
                filePath = cursor.getString( columnIndex );
        } finally
        {
            cursor.close();
        }
        return filePath;
    }

    /**
     * refreshes ImageEditor Views and State
     * Decodes Photo File to Bitmap
     * Hides Full Image Editor IF device has no Camera
     *
     */
    private void refreshImageEditor()
    {
        // Without a camera the whole image editor, gallery button included, is hidden.
        boolean hasCamera = CarUtilities.hasCamera( this );
        if ( hasCamera ) // (has camera ) so show buttons and switch
            updateImageButtons();
        else
            imageEditorLayout.setVisibility( View.GONE );
    }

    private void rotateImage( int angle )
    {
        // Rotates the displayed bitmap by angle degrees and recycles the old one; the file on disk
        // is not rewritten here, so updateImageButtons later decodes the image as stored.
        if ( imageBitmap != null )
        {
            // transform Image through a Matrix
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate( angle );
            Bitmap temp_bm = Bitmap.createBitmap( imageBitmap, 0, 0,
                    imageBitmap.getWidth(), imageBitmap.getHeight(),
                    rotateMatrix, true );
            imageBitmap.recycle();
            imageBitmap = Bitmap.createBitmap( temp_bm );
            imageDisplay.setImageBitmap( imageBitmap );
            System.gc();
        }
    }

    // MAIN VIEWS
    private View               saveButton;
    private View               imageEditorLayout;
    private EditText           noteField;
    private ImageView          imageDisplay;
    private Button             cameraButton;
    private Button             galleryButton;
    private Button             deleteImageButton;
    private ImageButton        clearTextButton;
    private ImageButton        rotateButton;

    private Intent             startIntent;
    // Data Members
    private String             noteText;
    /**
     * Selects the image prefix and is passed to the session's getNote and the helper's setNote.
     */
    private boolean            isTrans;
    /**
     * Defaults to -1 when the extra is missing; values below 1 make onCreate call finish().
     */
    private int                noteId;
    // true once the note was written to the database
    private boolean            saved  = false;
    /**
     * Text stashed by onPause and put back by onResume.
     */
    private String             savedText;

    /**
     * Assigned in onCreate, before onStart reads it through refreshImageEditor.
     */
    File                       imageFile;
    private Bitmap             imageBitmap;

    /**
     * Opens new Activity View with the image file
     * Depending on Device selection, user can view or edit with any
     * image application
     * @param context the context to open the Activity from
     */
    public void viewImage(Context context, File imageFile )
    {
        if ( imageFile.isFile() ) // image must exist
        {
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setDataAndType( Uri.fromFile( imageFile ), "image/*" ); //$NON-NLS-1$
            context.startActivity( intent );
        }
    }
    private void setNoteText( String note )
    {
        // A single space is what saveNote stores for a photo with no text, so it is shown as an
        // empty field; null also becomes empty. The caret goes to the end.
        if ( note != null )
        {
            if ( note.equals( " " ) ) //$NON-NLS-1$
                note = ""; //$NON-NLS-1$
        } else // null
            note = new String(""); //$NON-NLS-1$

        noteField.setText( note );
        noteField.setSelection( note.length() );
    }

    private void bindViews()
    {
        saveButton = findViewById( R.id.dialogB_llSet );
        imageEditorLayout = findViewById( R.id.neX_rlImageEditor );
        noteField = ( EditText ) findViewById( R.id.neX_etNoteField );
        imageDisplay = ( ImageView ) findViewById( R.id.neC_ivImageDisplayer );
        rotateButton = ( ImageButton ) findViewById( R.id.neC_ibImgRotate );
        clearTextButton = ( ImageButton ) findViewById( R.id.neX_ibTextClear );
        cameraButton = ( Button ) findViewById( R.id.neC_bCamera );
        galleryButton = ( Button ) findViewById( R.id.neC_bGallery );
        deleteImageButton = ( Button ) findViewById( R.id.neC_bDeleteImage );
        clearTextButton.setOnClickListener( this );
        cameraButton.setOnClickListener( this );
        galleryButton.setOnClickListener( this );
        deleteImageButton.setOnClickListener( this );
        saveButton.setOnClickListener( this );
        imageDisplay.setOnClickListener( this );
        rotateButton.setOnClickListener( this );
        noteField.addTextChangedListener( this );
    }

    private void updateClearButton( String text)
    {
        // Only a non-null empty string disables the clear button; null leaves it enabled.
        if ( text != null && text.isEmpty() )
            clearTextButton.setEnabled( false );
        else
            clearTextButton.setEnabled( true );
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count,
            int after )
    {}

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {}

    @Override
    public void afterTextChanged( Editable s )
    {
        // Keeps the clear button in step with every edit, setText calls included.
        updateClearButton( s.toString() );
    }

    final void updateImageButtons()
    {
        // With a photo present, taking or picking another is blocked until it is deleted, and the
        // file is decoded for display; without one the placeholder icon is shown and rotation is
        // hidden.
        if ( imageFile.isFile() )
        {
            cameraButton.setEnabled( false );
            galleryButton.setEnabled( false );
            deleteImageButton.setEnabled( true );
            rotateButton.setVisibility( View.VISIBLE );
            imageBitmap = CarUtilities.decodeSampledBitmap( imageFile, 0, 0, 4 );
            imageDisplay.setImageBitmap( imageBitmap );
        } else // image file not existing
        {
            cameraButton.setEnabled( true );
            galleryButton.setEnabled( true );
            deleteImageButton.setEnabled( false );
            imageDisplay.setImageResource( R.drawable.no_photo_icon );
            rotateButton.setVisibility( View.GONE );
        }
    }
    /**
     * Imports from Devices Image Storage an existing image file.
     * 
     * @param pathname the absolute path name of the file path
     */
    private void importImage( String pathname )
    {
        File importedImageFile = new File( pathname );
        try
        {
            // Creates imageFile if absent before copying; an IOException is only printed and the
            // copy is still attempted.
            imageFile.createNewFile();
        } catch ( IOException e )
        {
            e.printStackTrace();
        }
        boolean success = CarUtilities.copyFile( importedImageFile, imageFile );
        if ( success )
            Toast.makeText( this, R.string.message_import_image,
                    Toast.LENGTH_SHORT ).show();
        else
            Toast.makeText( this, R.string.error_unknown, Toast.LENGTH_SHORT )
                    .show();
    }

    private void startCamera()
    {
        // Checks first that some app handles the capture intent, then that the app's directories
        // are ready, because EXTRA_OUTPUT makes the camera write the photo directly into
        // imageFile. onActivityResult matches this request code for a camera return.
        if ( CarUtilities.isIntentResolvable( this,
                MediaStore.ACTION_IMAGE_CAPTURE ) )
        {
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE );
            if ( App.getInstance().directoriesReady )
            {
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile( imageFile ) );
                startActivityForResult( takePictureIntent, 181020137 );
            } else
                Toast.makeText( this, R.string.error_no_storage,
                        Toast.LENGTH_SHORT ).show();
        }
        else // Camera Intent not resolvable
            Toast.makeText( this, R.string.error_no_camera_application,
                    Toast.LENGTH_SHORT ).show();
    }
    private void pickFromGallery()
    {
        Intent pickPhotoIntent = new Intent( Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        // onActivityResult matches this request code for a gallery return.
        startActivityForResult( pickPhotoIntent, 6594650 );
    }

    private void confirmDeleteImage()
    {
        // The toast is built before the dialog and passed with this activity to
        // NoteDeleteListener, which acts on the positive button; Cancel only closes the dialog.
        final Toast confirm = Toast.makeText( this,
                R.string.message_image_deleted, Toast.LENGTH_SHORT );
        // inflate alert Dialog
        new AlertDialog.Builder( this )
                .setTitle( R.string.title_delete_image_dialog )
                .setIcon( R.drawable.delete_can )
                .setMessage( R.string.warning_delete_image_dialog )
                .setPositiveButton( R.string.button_delete,
                        new NoteDeleteListener( this, confirm ) )
                .setNegativeButton( R.string.button_cancel, null ).show();
    }

    private void saveNote()
    {
        noteText = noteField.getText().toString();
        if ( noteText == null ) noteText = ""; //$NON-NLS-1$
        if ( imageFile != null )
        {
            // A note with only a photo is stored as a single space instead of an empty string;
            // setNoteText turns it back into an empty field.
            if ( imageFile.isFile() ) // existing Image and Empty String?
                if ( noteText.isEmpty() ) noteText = " "; //$NON-NLS-1$
        }
        // write Note to Database
        App.getInstance().getDbHelper().openWritable();
        // saved keeps setNote's result; if it is false, onPause later replaces the RESULT_OK below
        // with RESULT_CANCELED.
        saved = App.getInstance().getDbHelper().setNote( isTrans, noteId, noteText );
        App.getInstance().getDbHelper().close();

        Intent result = new Intent();
        // data for note update
        result.putExtra( "note_key", noteText ); //$NON-NLS-1$
        // send data back and exit
        setResult( RESULT_OK, result );
        finish();
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent )
    {
        super.onActivityResult( requestCode, resultCode, imageReturnedIntent );
        // A gallery pick is copied into imageFile through its MediaStore path. An unresolved path
        // shows an error toast, and the buttons are refreshed either way.
        if ( resultCode == RESULT_OK && requestCode == 6594650 )
            if ( imageReturnedIntent != null )
            {
                String filePath = getPathFromUri( imageReturnedIntent.getData() );
                if ( filePath != null )
                    importImage( filePath );
                else
                    Toast.makeText( this, R.string.error_unknown, Toast.LENGTH_SHORT )
                            .show();
                updateImageButtons();
            }
        // The camera already wrote into imageFile via EXTRA_OUTPUT, so only the buttons and
        // preview need refreshing.
        if ( resultCode == RESULT_OK && requestCode == 181020137 )
            updateImageButtons();
    }
    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
        case R.id.dialogB_llSet:
            saveNote();
            break;
        case R.id.neX_ibTextClear:
            noteField.setText( "" ); //$NON-NLS-1$
            break;
        case R.id.neC_ibImgRotate:
            rotateImage( 90 );
            break;
        case R.id.neC_ivImageDisplayer:
            // Opens the stored file in an external viewer, not the in-memory rotated bitmap.
            viewImage( this, imageFile );
            break;
        case R.id.neC_bCamera:
            startCamera();
            break;
        case R.id.neC_bGallery:
            pickFromGallery();
            break;
        case R.id.neC_bDeleteImage:
            confirmDeleteImage();
            break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        startIntent = getIntent();
        // Missing extras leave isTrans false and noteId -1.
        if ( startIntent != null )
        {
            isTrans = startIntent.getBooleanExtra( "isTrans", false ); //$NON-NLS-1$
            noteId = startIntent.getIntExtra( "_id", -1 ); //$NON-NLS-1$
        } else
        {
            finish();
            Log.e( "CarNotesActivity", " No Starter Intent found!" ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // finish() only schedules closing, so the rest of onCreate still runs for an invalid id.
        if ( noteId < 1 )
        {
            finish();
            Log.e( "CarNotesActivity", " No Passed id found!" ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        setContentView( R.layout.dialog_notes );

        bindViews(); // IMPORTANT BEFORE IMAGEBUTTONS

        // ---REQUIRED FOR IMAGE BTNS TO SET UP
        imageFile = imageFileFor( isTrans );
        // Loaded through the session rather than the helper; a null result is handled by
        // setNoteText and updateClearButton.
        noteText = App.getInstance().getDbSession().getNote( isTrans, noteId );
        // ----END REQUIRED

        // set Note Text
        setNoteText( noteText );
        updateClearButton( noteText );
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closing without a successful save gives the caller RESULT_CANCELED. Any other pause,
        // such as leaving for the camera or gallery, stashes the current text.
        if ( isFinishing() && !saved )
            setResult( RESULT_CANCELED );
        else
            savedText = noteField.getText().toString();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restores stashed text after a pause: "oil" typed before opening the camera comes back
        // with the caret after position 3.
        if ( savedText != null )
        {
            noteField.setText( savedText );
            noteField.setSelection( savedText.length() );
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so the preview and buttons reflect any change made to imageFile
        // while the activity was stopped.
        refreshImageEditor();
    }

}
