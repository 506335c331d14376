/*
 * Gives the ExoPlayer pipeline a new HTTP data source from SessionHelper, with the token header
 * and its listener, each time it asks this factory for one.
 */
package app.session;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import com.google.android.exoplayer2.upstream.DataSource;

public class StreamClientFactory implements DataSource.Factory {
    public final InANutshell application;

    public StreamClientFactory(InANutshell application) {
        this.application = application;
    }

    @Override
    public DataSource createDataSource() {
        return SessionHelper.createStreamDataSource(application.getApplicationContext());
    }
}
