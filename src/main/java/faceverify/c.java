package faceverify;

/** Scan statistics. */
public class c {
    public static final c k = new c();

    public int d;
    public long e = System.currentTimeMillis();

    public void a() {
        d = 0;
    }

    public String b() {
        return ", frames=" + d + ", ms=" + (System.currentTimeMillis() - e);
    }

    public void c() {
        e = System.currentTimeMillis();
    }
}
