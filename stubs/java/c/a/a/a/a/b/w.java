// Stand-in for Fabric's current time provider, which can't be had here: a() gives the current time in ms.
package c.a.a.a.a.b;

public class w {
    public long a() {
        return System.currentTimeMillis();
    }
}
