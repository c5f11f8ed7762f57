// Stand-in for jalriren.Jalriren, the gomobile package class of the Go library behind ApiClient:
// touch() would load the native library; here ApiClient's natives are answered by the Robolectric
// shadow tv.usa.megatv.stubs.ShadowApiClient, so there is nothing to load.
package jalriren;

public abstract class Jalriren {

    public static void touch() {
    }
}
