/*
 * Carries a color's id and name; equals holds only when both ids are non-null and equal, so a
 * color with a null id equals nothing, itself included.
 */
package app.data;

import java.io.Serializable;

public class ColorInfo implements Serializable
{
    public Long id = null;

    public String name = null;

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        boolean ret = false;

        if (o instanceof ColorInfo)
        {
            Long idThat = ((ColorInfo)o).id;
            if (idThat != null && this.id != null)
            {
                ret = idThat.longValue() == this.id.longValue();
            }
        }

        return ret;
    }
}
