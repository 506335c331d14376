/*
 * Shows a PDF downloaded from the URL passed in the launching intent's "document_url" extra.
 * onCreate shows the spinner, hides the PDF view and starts RetrievePdfStream, whose background
 * step opens the connection and returns a buffered stream only for a 200 response. onPostExecute,
 * back on the main thread, gives that stream to the PDF view, reveals the view and removes the
 * spinner.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Discussion.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaldevik.shrikrupascienceacademy.R;
import com.github.barteksc.pdfviewer.PDFView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileAttachmentActivity extends AppCompatActivity {

    /**
     * Evaluates to "java.lang.String", since getClass() is called on a string literal.
     */
    public static final String TAG = "activity".getClass().getName();
    public static PDFView pdfView;

    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_file_attachment);

        String docUrl = getIntent().getStringExtra("document_url");

        pdfView = findViewById(R.id.pdfView);

        progressBar = findViewById(R.id.progress_bar_pdf);
        progressBar.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);

        try {

            // Load the pdf document URL
            new RetrievePdfStream().execute(docUrl);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to load Url :" + e.toString(), Toast.LENGTH_SHORT).show();
        }



    }

    public class RetrievePdfStream extends AsyncTask<String, Void, InputStream> {

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public InputStream doInBackground(String... params) {
            // Stays null for any status other than 200, so the caller gets null both for that case
            // and for an IOException.
            InputStream inputStream = null;
            try {
                URLConnection urlConnection = (new URL(params[0])).openConnection();
                // The cast requires an http or https URL; getResponseCode() sends the request, so
                // the body stream is opened only after the status is known.
                if ( ((HttpURLConnection)urlConnection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }

            }

            catch (IOException e)
            {
                Log.d(TAG, "Error 1123232 "+e.getLocalizedMessage());

                return null;
            }

            return inputStream;
        }

        @Override
        public void onPostExecute(InputStream inputStream) {
            Log.d(TAG, "Error 1123232 "+0);
            // The error callback shows the failure message and closes the activity, so a failed
            // load does not leave an empty viewer open.
            pdfView.fromStream(inputStream).onError(t -> {
                Toast.makeText(getApplicationContext(), "" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                finish();
            }).load();

            // The view is shown and the spinner removed as soon as load() starts, without waiting
            // for rendering to finish.
            pdfView.setVisibility(View.VISIBLE);


            progressBar.setVisibility(View.GONE);
        }

    }
}
