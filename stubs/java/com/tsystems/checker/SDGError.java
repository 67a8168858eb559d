// Stand-in of the ODX checker host, which is not part of this project (see README.md).
package com.tsystems.checker;

/**
 * Stand-in of the ODX checker host's finding of the SDG check. Codes: 0 structure mismatch, 1 required element
 * missing, 2 fewer than the minimum, 3 more than the maximum, 4 element not allowed, 5 text does not match.
 */
public class SDGError
{
    private final int code;

    public SDGError(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
