/*
 * Callback that receives the technician list LoadTechniciansListData delivers on completion.
 */
package com.quatetia.adtd.adtlab.activity.security.utils;

import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

public interface AsyncResponse {
        void processFinish(List<Technician> technicians);
}
