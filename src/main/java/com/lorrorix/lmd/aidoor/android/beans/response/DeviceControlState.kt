/*
 * Groups a device's reported states into one Serializable object, with one nullable property per
 * state, each holding a small nested bean. To read a state, a caller picks the property and then
 * its subunitValue, checking for null at both steps. The nested classes share no code or state, so
 * changing one bean's fields does not affect the others.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

/**
 * Java serialization walks every non-null property, so each nested bean type must also implement
 * Serializable, or writing this object throws NotSerializableException.
 */
class DeviceControlState : Serializable {

    /**
     * Every property defaults to null, so a state that was never assigned stays null rather than
     * becoming an empty bean.
     */
    var windStatus: WindStatusBean? = null

    var ControlStatus: ControlStatusBean? = null

    var coStatus: CoStatusBean? = null

    var ch4Status: Ch4StatusBean? = null

    var pinchStatus: PinchStatusBean? = null

    var faultStatus: FaultStatusBean? = null

    var lightStatus: LightStatusBean? = null

    var voltage: VoltageBean? = null

    var smokeStatus: SmokeStatusBean? = null

    var screenWindowStatus: ScreenWindowStatusBean? = null

    var rainStatus: RainStatusBean? = null

    var temperature: TemperatureBean? = null

    var o2Status: O2StatusBean? = null

    var sunshade: Sunshade? = null

    var electricCurrent: ElectricCurrentBean? = null

    var ChildLockStatus: ChildLockStatusBean? = null

    var runStatus: RunStatusBean? = null

    var doorLock: DoorLockBean? = null

    /**
     * Four nullable strings: code, name, value and a note on the value. Most other nested beans
     * repeat this exact layout.
     */
    class WindStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    /**
     * Unlike every other nested bean, Sunshade has no subunitName, so code that shows a name for
     * each state needs a fallback here.
     */
    class Sunshade : Serializable {

        var subunitCode: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null
    }

    class ControlStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class CoStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class Ch4StatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class PinchStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class FaultStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class LightStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    /**
     * VoltageBean has no subunitValueNote, and neither do TemperatureBean, O2StatusBean or
     * ElectricCurrentBean, so only the raw value is available.
     */
    class VoltageBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        /**
         * subunitValue is a String even for a measured reading, so the caller must parse it and
         * handle null or text that is not a number.
         */
        var subunitValue: String? = null

    }

    class SmokeStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class ScreenWindowStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class RainStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class TemperatureBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null

    }

    class O2StatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null

    }

    class ElectricCurrentBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null

    }

    class ChildLockStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class RunStatusBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    class DoorLockBean : Serializable {

        var subunitCode: String? = null
        var subunitName: String? = null
        var subunitValue: String? = null
        var subunitValueNote: String? = null

    }

    companion object {

        /**
         * This is the serialization version id. Changing it makes objects serialized earlier fail
         * to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = -9126275833830598777L
    }
}
