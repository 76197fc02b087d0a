/*
 * Lets the user pick a gallery image, crop it with uCrop to the screen's aspect ratio, and return
 * the cropped file's Uri as the activity result. On first creation the picker opens at once, and
 * the picked Uri is stored in mSourceUri and handed straight to the cropper. The Done button
 * re-launches cropping after a storage permission check. onActivityResult routes both picker and
 * crop results, and any cancel or unmatched result finishes the activity. A progress dialog
 * fragment is added before a Done-triggered crop and removed when uCrop reports success or error.
 */
package fenvedex.tools.vacationcountdown.userimage;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import fenvedex.tools.vacationcountdown.ProgressDialogFragment;
import fenvedex.tools.vacationcountdown.R;

public class CropperActivity extends Activity {
    private static final int REQUEST_IMAGE_CODE=111;
    private static final String PROGRESS_DIALOG="ProgressDialog";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE=123;
    private static final String IMAGE_PATH_KEY="imagePath";
    /**
     * Uri of the most recently picked image; while it is null, checkAndCrop does nothing, so Done
     * has no effect.
     */
    private Uri mSourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper);
        Log.d("vc37x", "cropper act called");

        findViewById(R.id.buttonPickImage).setOnClickListener(view -> pickImage());
        findViewById(R.id.buttonDone).setOnClickListener(view -> {
            if(hasStoragePermissions()){
                checkAndCrop();
            }else{
                askForPermission();
            }
        });

        // On recreation, a path saved under IMAGE_PATH_KEY restarts cropping instead of the
        // picker; if no path is found, nothing is launched.
        if(savedInstanceState!=null) {
            String currentFile=savedInstanceState.getString(IMAGE_PATH_KEY);
            if(currentFile!=null){
                mSourceUri =Uri.parse(currentFile);
                startCrop(mSourceUri);
            }
        }else
            pickImage();
    }

    private boolean hasStoragePermissions(){
        final int hasWritePermission= ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    private void askForPermission(){
        // From Android 13 on the storage permission is not requested; cropping goes ahead directly
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            );
        }else
            checkAndCrop();
    }

    private void pickImage(){
        Intent i=new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_IMAGE_CODE);
    }

    private void checkAndCrop(){
        if (mSourceUri!=null){
            showProgress();
            startCrop(mSourceUri);

        }
    }

    private void startCrop(Uri uri){
        // A timestamped name in the cache directory gives each crop its own output file.
        Uri newUri= Uri.fromFile(
                new File(getCacheDir(), "cropped_"+System.currentTimeMillis()+".jpg")
        );

        //get aspect ratio of phone
        DisplayMetrics metrics=getResources().getDisplayMetrics();
        GCD calc=new GCD();
        // The screen size is reduced to its smallest ratio, e.g. 1080x2340 gives gcd 180 and a
        // ratio of 6:13.
        int gcd=calc.gcd(metrics.heightPixels, metrics.widthPixels);
        // The integer division is exact because the gcd divides both dimensions.
        float aspectRatioX=metrics.widthPixels/gcd;
        float aspectRatioY=metrics.heightPixels/gcd;

        //customize UI Options
        UCrop.Options opt=new UCrop.Options();
        opt.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        opt.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        opt.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        opt.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        opt.setHideBottomControls(false);
        // Turning off freestyle cropping keeps the crop box locked to the screen ratio set below.
        opt.setFreeStyleCropEnabled(false);
        opt.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);

        UCrop.of(uri, newUri).withAspectRatio(aspectRatioX, aspectRatioY)
                .withOptions(opt).start(CropperActivity.this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are checked before picker results, and a uCrop error is matched by result
        // code alone.
        if(resultCode==RESULT_OK && requestCode== UCrop.REQUEST_CROP){
            Uri resultUri= UCrop.getOutput(data);
            dismissProgress();
            sendResult(resultUri);

        }else if(resultCode== UCrop.RESULT_ERROR ){
            final Throwable err=UCrop.getError(data);
            Log.e("Cropper","Crop error: "+(err!=null?err.getMessage():"Unknown error" ));
            dismissProgress();
            finish();
        }else if(requestCode==REQUEST_IMAGE_CODE && resultCode==RESULT_OK){
            // When data is null, the activity stays open without starting a crop.
            if(data!=null){
                mSourceUri=data.getData();
                startCrop(mSourceUri);
            }

        }else {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            checkAndCrop();
        }else{
            Toast.makeText(this, "Access denied, change app permissions", Toast.LENGTH_LONG).show();
        }
    }

    private void sendResult(Uri uri){
        Intent res=new Intent();
        res.setData(uri);
        setResult(RESULT_OK, res);
        finish();
    }

    private void showProgress(){
        ProgressDialogFragment progressDialog= ProgressDialogFragment.getInstance();

        // commitAllowingStateLoss lets the dialog be added even after state has been saved, where
        // commit would throw.
        getFragmentManager().beginTransaction().add(progressDialog, PROGRESS_DIALOG)
                .commitAllowingStateLoss();
    }

    private void dismissProgress(){
        FragmentManager manager=getFragmentManager();
        if(manager!=null){
            // The lookup uses the tag that showProgress adds. It finds nothing when cropping began
            // from the picker or a restore, so the null check is needed.
            ProgressDialogFragment df=(ProgressDialogFragment) manager.findFragmentByTag(PROGRESS_DIALOG);
            if(df!=null){
                manager.beginTransaction().remove(df).commitAllowingStateLoss();
            }
        }
    }

    private static class GCD{
        /**
         * Uses Euclid's algorithm: gcd(2340, 1080) steps to (1080, 180), then (180, 0), and
         * returns 180.
         */
        int gcd(int p, int q){
            while (q != 0) {
                int temp = q;
                q = p%q;
                p = temp;
            }
            return p;
        }

    }
}
