package ru.norvolin.gov.visitpeterburg.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shoots a camera photo
 */
public class CameraCapture {

    private Activity activity;
    private static String photoUri;

    public CameraCapture(Activity activity){
        this.activity = activity;
    }

    /**
     * Creates image
     *
     * @return created file
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for loading the captured image later
        photoUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Loads bitmap with captured image
     *
     * @return captured photo bitmap
     */
    public Bitmap loadCapturedBitmap(){
        Bitmap imageBitmap = null;
        try {
            imageBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(photoUri));
            FileUtils.getFile(activity, Uri.parse(photoUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageBitmap;
    }

    /**
     * Shoots image
     *
     * @param requestCode request code to process in activityResult
     */
    public void launchCamera(int requestCode){
        if (Boolean.TRUE.equals(PermissionUtils.ensureWriteStoragePermission(activity))) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activity.startActivityForResult(takePictureIntent, requestCode);
                }
            }
        }
    }

    public File getImageFile(){
        return FileUtils.getFile(activity, Uri.parse(photoUri));
    }
}
