/*
 * Thin subclass of CreatePDFTaskParent whose two constructors pass their arguments straight
 * through.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.io.File;
import java.io.FileNotFoundException;

public class CreatePDFTask extends CreatePDFTaskParent {

    public CreatePDFTask(ADTD_Activity activity, Detail[] details, String[] detailIds) {
        super(activity, details, detailIds);
    }

    public CreatePDFTask(ADTD_Activity activity, Detail[] details, String[] detailIds, OnPDFGeneratedListener listener) {
        super(activity, details, detailIds, listener);
    }

    /**
     * Only calls super, so this task attaches the PDF writer exactly as CreatePDFTaskParent does.
     */
    @Override
    protected void setPDFWriter(Document document, File file) throws FileNotFoundException, DocumentException {
        super.setPDFWriter(document, file);
    }
}
