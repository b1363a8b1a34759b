// Stand-in for the UI framework's clone utility: a deep copy by Java serialization (the object must be Serializable).
package org.daltenia.ccee.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CloneUtil
{
    public static Object createClone(Object o)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bos))
            {
                oos.writeObject(o);
            }
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())))
            {
                return ois.readObject();
            }
        }
        catch (Exception e)
        {
            throw new Error("Problem cloning object: " + e, e);
        }
    }
}
