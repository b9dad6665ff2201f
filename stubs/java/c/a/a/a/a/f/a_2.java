// Stand-in for Fabric's file store, which can't be had here: a() gives the kit's files folder, handed in by the caller.
package c.a.a.a.a.f;

import java.io.File;

public interface a_2 {
    File a();
}
