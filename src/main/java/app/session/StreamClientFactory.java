package app.session;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import f.k.a.b.p1.m_2;

public class StreamClientFactory implements m_2.a {
    public final InANutshell application;

    public StreamClientFactory(InANutshell application) {
        this.application = application;
    }

    @Override
    public m_2 a() {
        return SessionHelper.createStreamRequest(application.getApplicationContext());
    }
}
