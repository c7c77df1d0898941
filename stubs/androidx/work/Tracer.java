// Stand-in for androidx.work.Tracer, the default one that writes android.os.Trace sections.
package androidx.work;

import android.os.Trace;

public class Tracer {
    public boolean isEnabled() {
        return Trace.isEnabled();
    }

    public void beginSection(String label) {
        Trace.beginSection(label);
    }

    public void endSection() {
        Trace.endSection();
    }
}
