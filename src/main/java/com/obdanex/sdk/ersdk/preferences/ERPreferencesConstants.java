/*
 * Package-private string constants shared by the preferences HTML builders. They cover block and
 * piece kinds, value type names, and the placeholder markers that templates contain. Element
 * classes such as ERPreferencesElementCalendar swap the markers for real values with
 * String.replace.
 */
package com.obdanex.sdk.ersdk.preferences;

public class ERPreferencesConstants {

    /**
     * The lowercase names matter because toString() is used in element ids. For example, action
     * with key date gives action_date in ERPreferencesElementCalendar.
     */
    enum BlockType {
        trigger, service, action
    }

    /**
     * Piece type strings; each block type has one with the matching name.
     */
    class PieceType {
        static final String trigger = "erSDK.PIECE_TYPE.TRIGGER";
        static final String service = "erSDK.PIECE_TYPE.SERVICE";
        static final String action = "erSDK.PIECE_TYPE.ACTION";
    }

    /**
     * Names of the value types an element can hold.
     */
    class ValueType {
        static final String BOOLEAN = "boolean";
        static final String STRING = "string";
        static final String NUMBER = "number";
        static final String ARRAY = "array";
    }

    /**
     * Markers for the top-level page areas: the permission info, close and delete areas, the
     * activate switch, and the title, description and preference areas for each block type.
     */
    class TopTag  {
        static final String permissionInfo = "__PermissionInfo__";
        static final String closePreference = "__closePreferenceArea__";
        static final String iiideaTitle = "__IiidaTitle__";
        static final String iiideaDescription = "__IiidaDescription__";

        static final String service = "__ServicePreferencesArea__";
        static final String trigger = "__TriggerPreferencesArea__";
        static final String action = "__ActionPreferencesArea__";
        static final String triggerTitle = "__TriggerPieceTitle__";
        static final String triggerDescription = "__TriggerPieceDescription__";
        static final String serviceTitle = "__ServicePieceTitle__";
        static final String serviceDescription = "__ServicePieceDescription__";
        static final String actionTitle = "__ActionPieceTitle__";
        static final String actionDescription = "__ActionPieceDescription__";
        static final String activateSwitch = "__ActivateSwitchArea__";
        static final String deleteIiidea = "__DeleteIiideaArea__";
    }

    /**
     * Markers inside a single element template. String.replace swaps every literal, case-sensitive
     * occurrence. Because of case, __typeArea__ does not match inside __valueTypeArea__, so the
     * order of replacements does not matter between those two. Renaming a constant requires the
     * templates to change with it.
     */
    class ElementTag {
        static final String id = "__idArea__";
        static final String title = "__titleArea__";
        static final String description = "__descriptionArea__";
        static final String pieceType = "__pieceTypeArea__";
        static final String inputType = "__inputArea__";
        static final String optionType = "__optionArea__";
        static final String type = "__typeArea__";
        static final String valueType = "__valueTypeArea__";
        static final String value = "__valueArea__";
        static final String minLength = "__minLengthArea__";
        static final String maxLength = "__maxLengthArea__";
        static final String pattern = "__patternArea__";
        static final String step = "__stepArea__";
        static final String timeHourFdigit = "__timeHourFirstDigit__";
        static final String timeHourSdigit = "__timeHourSecondDigit__";
        static final String timeMinuteFdigit = "__timeMinutesFirstDigit__";
        static final String timeMinuteSdigit = "__timeMinutesSecondDigit__";

        static final String actionIllust = "__ActionIllustArea__";
        static final String triggerIllust = "__TriggerIllustArea__";
        static final String serviceIllust = "__ServiceIllustArea__";

        static final String actionIllustInit = "__ActionIllustInit__";
        static final String triggerIllustInit = "__TriggerIllustInit__";
        static final String serviceIllustInit = "__ServiceIllustInit__";

        //permission
        static final String permissionTitle = "__PermissionTitle__";
        static final String permissionAuthT = "__PermissionAuthT__";
        static final String permissionAuthLogoutT = "__PermissionAuthLogoutT__";
        static final String permissionAuthS = "__PermissionAuthS__";
        static final String permissionAuthLogoutS = "__PermissionAuthLogoutS__";
        static final String permissionAuthA = "__PermissionAuthA__";
        static final String permissionAuthLogoutA = "__PermissionAuthLogoutA__";
        static final String permissionLocation = "__PermissionLocation__";
        static final String permissionCalendar = "__PermissionCalendar__";
        static final String permissionNotification = "__PermissionNotification__";
        static final String permissionNotificationAccess = "__PermissionNotificationAccess__";
        static final String permissionMediaLibrary = "__PermissionMediaLibrary__";
        static final String permissionMicrophone = "__PermissionMicrophone__";
    }

    class Message {
        static final String None = "";
    }
}
