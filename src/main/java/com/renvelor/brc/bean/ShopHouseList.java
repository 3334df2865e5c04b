/*
 * Serializable holder that pairs one ShopHouseListObj with the string fields _hash and _payType.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

public class ShopHouseList implements Serializable {

    private static final long serialVersionUID = -2103317920056029036L;
    public String _hash;
    public String _payType;
    public ShopHouseListObj obj;
}
