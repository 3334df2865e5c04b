/*
 * Serializable holder pairing one TWShopHouseListObj with the _hash and _payType strings.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

public class TWShopHouseList implements Serializable {

    private static final long serialVersionUID = -2103317920056029036L;
    public String _hash;
    public String _payType;
    public TWShopHouseListObj obj;
}
