// Stand-in for the unserved PickImage library: IPickResult, told the picked picture.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
