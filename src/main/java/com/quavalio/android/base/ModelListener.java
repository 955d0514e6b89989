/*
 * Callback that receives a BaseModel's update key and its getModel() result.
 */
package com.quavalio.android.base;

public interface ModelListener<T extends BaseModel> {

    void onUpdate(int key, T model);

}
