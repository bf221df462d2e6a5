package com.belvilin.bean;

/**
 * A VIP live session of the user; LivingListItemModel already holds these fields.
 */
public class MyLiveListModel extends LivingListItemModel {
}
