/*
 * Represents one row of a sectioned dial list: a header with its title, optionally tagged with an
 * id and typeOfId, or an item holding a DialModel.
 */
package com.valbelia.fundo.btnotification.newui2.dialpush;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.valbelia.fundo.entity.DialModel;

public class DialPushSection extends SectionEntity<DialModel> {

    public String id;
    public String typeOfId;
    public DialPushSection(boolean isHeader, String header,String id,String typeOfId) {
        super(isHeader, header);
        this.id =id;
        this.typeOfId = typeOfId;
    }

    public DialPushSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Item rows leave id and typeOfId null.
     */
    public DialPushSection(DialModel model) {
        super(model);
    }

}
