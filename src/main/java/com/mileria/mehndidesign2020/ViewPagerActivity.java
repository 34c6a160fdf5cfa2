/*
 * Shows one category of design images in a swipeable pager and lets the user save the current
 * image to the gallery or share it. onCreate picks a string-array resource from the "type" extra,
 * hands it to the MyPager adapter and opens the page named by the "id2" extra. Save and Share turn
 * the current page into a reference and pass it to SaveDesign or ShareDesign. For types containing
 * "online" the reference is a URL string, and otherwise it is a drawable resource id written as
 * text. Local images are decoded and inserted into MediaStore at once, while online ones are
 * downloaded by AsyncTaskLoadImage behind the shared loading dialog.
 */
package com.mileria.mehndidesign2020;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ViewPagerActivity extends AppCompatActivity {
    ImageView  Save,Share,back;
    TextView textView,textview_save,textview_share;
    public MyPager myPager;
    public ViewPager viewPager;
    TypedArray imgs = null ;
    /**
     * Spinner dialog shown while an online image downloads. It is created anew on each online save
     * or share, and it is dismissed by the task's onPostExecute or by onDestroy.
     */
    public ProgressDialog loading;
    Boolean isOpen = false;
    String adlink = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        back=findViewById(R.id.back);
        Save = findViewById(R.id.save);
        Share = findViewById(R.id.share);
        textView = findViewById(R.id.txt);

        back.setOnClickListener(v -> onBackPressed());
        // The "type" extra must be present, since equals is called on it. It picks the header text
        // and the image array, and the click listeners below capture it to choose between online
        // and local references.
        String type = getIntent().getStringExtra("type");

        if(type.equals("babygirl")){
            textView.setText("Baby Girl Design");
            imgs = getResources().obtainTypedArray(R.array.babygirl);
        } else if(type.equals("bridal")){
            textView.setText("Baridal Design");
            imgs = getResources().obtainTypedArray(R.array.bridal);
        }else if(type.equals("finger")){
            textView.setText("Finger Design");
            imgs = getResources().obtainTypedArray(R.array.finger);
        }else if(type.equals("simple")){
            textView.setText("Simple Design");
            imgs = getResources().obtainTypedArray(R.array.simple);
        }else if(type.equals("hand")){
            textView.setText("Hand Design");
            imgs = getResources().obtainTypedArray(R.array.hand);
        }else{
            // Any type not matched above, including one containing "online", falls back to the
            // attractive array.
            textView.setText("Attractive Design");
            imgs = getResources().obtainTypedArray(R.array.attractive);
        }

        // The "id2" extra carries a label such as "Image#3". Removing the prefix leaves "3", so
        // the pager opens on index 3. Any non-numeric remainder makes parseInt throw
        // NumberFormatException.
        int pos = Integer.parseInt(getIntent().getStringExtra("id2").replace("Image#",""));
        myPager = new MyPager(this, imgs , type);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(myPager);

        viewPager.setCurrentItem(pos);


        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String designRef;
                // Online pages are addressed by a string from the pager and local pages by an int
                // resource id. Adding "" turns the id into text, so both paths share one String
                // parameter.
                if (type.contains("online")) {
                    designRef = myPager.getCurrentImageResourceString(viewPager.getCurrentItem());
                } else {
                    designRef = myPager.getCurrentImageResource(viewPager.getCurrentItem()) + "";
                }
                SaveDesign(designRef);
            }
        });

        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String designRef;
                if (type.contains("online")) {
                    designRef = myPager.getCurrentImageResourceString(viewPager.getCurrentItem());
                } else {
                    designRef = myPager.getCurrentImageResource(viewPager.getCurrentItem()) + "";
                }
                ShareDesign(designRef);
            }
        });
    }

    public void SaveDesign(final String designRef){
        // The action is stored on the activity's intent before the task is built, because
        // AsyncTaskLoadImage reads it in its field initializer. Reversing the order would let the
        // task see the previous action.
        getIntent().putExtra("action","save");
        if (getIntent().getStringExtra("type").contains("online")) {
            loading = new ProgressDialog(ViewPagerActivity.this);
            loading.setCancelable(true);
            loading.setMessage("Loading");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.show();
            new AsyncTaskLoadImage().execute(designRef);
        }
        else {
            // The reference is parsed back to a resource id, decoded and inserted with the current
            // date text as its title. insertImage returns null on failure, so the toast appears
            // only on success.
            if (MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), Integer.parseInt(designRef)), new Date().toString(), null) != null)
                Toast.makeText(this, "Image is saved successfully.", Toast.LENGTH_LONG).show();
        }
    }

    public void ShareDesign(final String designRef){
        getIntent().putExtra("action","share");
        if (getIntent().getStringExtra("type").contains("online")) {
            loading = new ProgressDialog(ViewPagerActivity.this);
            loading.setCancelable(true);
            loading.setMessage("Loading");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.show();
            new AsyncTaskLoadImage().execute(designRef);
        } else {
            String imageURL = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), Integer.parseInt(designRef)), new Date().toString(), null);
            // A null result means the insert failed, so no share sheet is opened.
            if (imageURL == null) return;
            Uri root = Uri.parse(imageURL);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, root);
            // createChooser lets the user pick the receiving app under the title "Share Image
            // using".
            startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
        }
    }

    /**
     * Downloads one online image off the main thread, then saves or shares it depending on the
     * action captured when the task was created.
     */
    public class AsyncTaskLoadImage  extends AsyncTask<String, String, Bitmap> {
        private final static String TAG = "AsyncTaskLoadImage";
        // Set by SaveDesign or ShareDesign just before the task starts.
        private final String action = getIntent().getStringExtra("action");
        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                // url.getContent() is cast to InputStream and decoded. An IOException is logged,
                // and the task then yields null.
                bitmap = BitmapFactory.decodeStream((InputStream)
                        url.getContent());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // This runs on the main thread, so it may touch the dialog and start activities. Any
            // action other than "save" takes the share branch.
            if(action.equals("save")) {
                String imageURL = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, new Date().toString(), null);
                loading.dismiss();
                if (imageURL != null)
                    Toast.makeText(ViewPagerActivity.this, "Image saved successfully.", Toast.LENGTH_LONG).show();
            } else {
                String imageURL = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, new Date().toString(), null);
                // Download or insert failed: nothing to share
                if (imageURL == null) {
                    loading.dismiss();
                    return;
                }
                Uri root = Uri.parse(imageURL);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");

                sharingIntent.putExtra(Intent.EXTRA_STREAM, root);
                loading.dismiss();
                startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
            }
        }

    }

    public void onResume() {
        super.onResume();
    }

    // A download still running must not dismiss the dialog of a destroyed activity.
    public void onDestroy() {
        if (loading != null) loading.dismiss();
        super.onDestroy();
    }
}
