/* Stand-in for the MSA OAID SDK: this device has no OAID. */
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
