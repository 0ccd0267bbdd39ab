/*
 * Stand-in for java.util.jar.Pack200, which Java 14 removed. The IzPack 4.x compilers and
 * installers link against it; put this class in front of java.base with
 * "java --patch-module java.base=<pack200-stub jar>". Pack200 compression is not available:
 * packing and unpacking refuse (the packer only holds its properties).
 */
package java.util.jar;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

    private Pack200() {
    }

    public static Packer newPacker() {
        return new Packer() {
            private final SortedMap<String, String> properties = new TreeMap<String, String>();

            // The compilers set the packer's properties after writing every installer's packs.
            public SortedMap<String, String> properties() {
                return properties;
            }

            public void pack(JarFile in, OutputStream out) {
                throw new UnsupportedOperationException("Pack200 is not available on this Java");
            }
        };
    }

    public static Unpacker newUnpacker() {
        return new Unpacker() {
            public void unpack(InputStream in, JarOutputStream out) {
                throw new UnsupportedOperationException("Pack200 is not available on this Java");
            }
        };
    }

    public interface Packer {
        SortedMap<String, String> properties();

        void pack(JarFile in, OutputStream out);
    }

    public interface Unpacker {
        void unpack(InputStream in, JarOutputStream out);
    }
}
