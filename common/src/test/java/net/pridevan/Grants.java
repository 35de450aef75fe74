/*
 * Test-only: gives an account on the backend stand-in an item it did not buy. The server answers
 * unpaid and has no way to do this itself, so the tests reach into its state by reflection.
 */
package net.pridevan;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import standin.backend.NitroServer;

final class Grants {
    private Grants() {
    }

    @SuppressWarnings("unchecked")
    static void grant(String uuid, String type, String id) throws Exception {
        Field f = NitroServer.class.getDeclaredField("accounts");
        f.setAccessible(true);
        Class<?> account = Class.forName("standin.backend.NitroServer$Account");
        Constructor<?> make = account.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        Field owned = account.getDeclaredField("owned");
        owned.setAccessible(true);
        synchronized (NitroServer.class) {
            Map<String, Object> accounts = (Map<String, Object>) f.get(null);
            Object a = accounts.get(uuid);
            if (a == null) {
                a = make.newInstance(uuid);
                accounts.put(uuid, a);
            }
            ((Set<String>) owned.get(a)).add(type + ":" + id);
        }
    }
}
