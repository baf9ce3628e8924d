#!/usr/bin/env bash
# Build step run from the pom (generate-sources): puts the classes of the unpacked AARs on the class path,
# compiles src/main/res with the libraries' resources through Debian's aapt into R classes and a resource
# apk, and writes the test_config.properties through which Robolectric loads that apk.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
classes=$target/classes
testClasses=$target/test-classes
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$testClasses" "$gen" "$target/assets"

resources=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name/
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  dest=$classes
  case $name in androidx.test*) dest=$testClasses ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; }  # 11: nothing but META-INF
  done
  [ "$dest" = "$testClasses" ] && continue
  [ -d "$dir"res ] && resources+=(-S "$dir"res)
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
  [ -n "$package" ] && packages+=("$package")
done

# the app-support code (AppUtil, appsupport.view) reads the app's resources through its own R
packages+=(com.lorsatia.appsupport)

manifest=$base/src/main/AndroidManifest.xml
applicationId=com.weltaza.beta_astro
# The usage-data SDK's views (com.lorsatia.appsupport.view) use an R of their own package.
packages+=(com.lorsatia.appsupport)
extra=$(IFS=:; echo "${packages[*]}")
# The assets go into the resource apk, where Robolectric's binary resource mode reads them.
assetArgs=()
[ -d "$base/src/main/assets" ] && assetArgs=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" "${resources[@]}" "${assetArgs[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" --rename-manifest-package "$applicationId" \
  -F "$target/resources.ap_"

# The manifest as installed: the application id as its package
sed "s/package=\"com.weltaza.astro\"/package=\"$applicationId\"/" "$manifest" > "$target/AndroidManifest.xml"
assets=$base/src/main/assets
[ -d "$assets" ] || assets=$target/assets
mkdir -p "$testClasses/com/android/tools"
cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$target/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.weltaza.astro
PROPS
