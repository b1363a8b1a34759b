// Stand-in for the UI framework's id creator: ids unique across runs (time + counter), random ids and UUIDs.
package org.daltenia.util.valuemgmt;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueIdCreator
{
    static final AtomicLong s_counter = new AtomicLong();
    static final String s_start = Long.toString(System.currentTimeMillis(), 36);
    static final SecureRandom s_random = new SecureRandom();

    /**
     * Letters, digits and "_" only, e.g. "lx3k9a2b_17", so the id can name HTML elements and drag types; ids stored
     * in files by an earlier run are not handed out again.
     */
    public static String createId()
    {
        return s_start + "_" + s_counter.incrementAndGet();
    }

    /**
     * 16 random hex digits.
     */
    public static String createRandomId()
    {
        return String.format("%016x", s_random.nextLong());
    }

    public static String createUUID()
    {
        return UUID.randomUUID().toString();
    }
}
