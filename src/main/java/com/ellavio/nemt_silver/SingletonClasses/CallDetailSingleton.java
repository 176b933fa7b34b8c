package com.ellavio.nemt_silver.SingletonClasses;

import com.ellavio.nemt_silver.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

/**
 * Holds the trip that the schedule list hands to SchedualDetailActivity. It must be set before
 * that screen opens.
 */
public class CallDetailSingleton {
    private static CallDetailSingleton instance;
    private SchedualObjectDataModel schedualObjectDataModel;

    public static synchronized CallDetailSingleton getInstance() {
        if (instance == null) {
            instance = new CallDetailSingleton();
        }
        return instance;
    }

    public SchedualObjectDataModel getSchedualObjectDataModel() {
        return schedualObjectDataModel;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }
}
