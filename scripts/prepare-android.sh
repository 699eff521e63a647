#!/usr/bin/env bash
# Does the Android part of the build that Gradle would, with Debian's aapt; run by Maven (exec-maven-plugin) in
# generate-sources, after maven-dependency-plugin has listed the aar files in target/aars-main.txt and aars-test.txt.
#  - unpacks each main aar into target/aars/NAME/, its classes.jar and libs/*.jar into target/aar-classes;
#    test-only aars (from Robolectric's POM) into target/aar-test-classes;
#  - runs aapt once, the project's res first (with aapt v1 the first -S wins), then each aar's res:
#    target/generated-sources/r/vn/tormerel/navigation/R.java, target/R.txt, target/resources.ap_;
#  - gives each aar whose code reads its own R an R class in its package, with the final ids from target/R.txt,
#    compiled into target/aar-classes;
#  - writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "prepare-android: aapt is missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare-android: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$t/aars" "$t/aar-classes" "$t/aar-test-classes" "$t/aar-r" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/aar-classes" "$t/aar-test-classes" "$t/aar-r/txt" "$t/generated-sources/r"

list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

# unzip_classes AAR_DIR DEST: the aar's classes.jar and libs/*.jar, unpacked into DEST
unzip_classes() {
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

res_args=()
while read -r aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  unzip -q -o "$aar" -d "$dir"
  unzip_classes "$dir" "$t/aar-classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  # an aar whose code reads its own R: collect its symbols under its package
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    cat "$dir/R.txt" >> "$t/aar-r/txt/$pkg.txt"
  fi
done < <(list "$t/aars-main.txt")

# test-only aars (androidx.test:monitor, espresso-idling-resource): classes only
while read -r aar; do
  list "$t/aars-main.txt" | grep -qxF "$aar" && continue
  dir=$t/aars/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  unzip_classes "$dir" "$t/aar-test-classes"
done < <(list "$t/aars-test.txt")

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -F "$t/resources.ap_" -J "$t/generated-sources/r" --output-text-symbols "$t"

# R classes of the aar packages: each symbol the aar lists, with its final value from target/R.txt
for txt in "$t"/aar-r/txt/*.txt; do
  [ -e "$txt" ] || continue
  pkg=$(basename "$txt" .txt)
  out=$t/aar-r/src/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; kind[key] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    {
      key = $2 " " $3
      if (!(key in val) || (key in seen)) next
      seen[key] = 1
      if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "    public static final " kind[key] " " $3 " = " val[key] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
    }' "$t/R.txt" "$txt" > "$out"
done
if [ -d "$t/aar-r/src" ]; then
  find "$t/aar-r/src" -name R.java > "$t/aar-r/sources.txt"
  javac --release 8 -nowarn -d "$t/aar-classes" @"$t/aar-r/sources.txt"
fi

# Robolectric's view of the app: manifest, resources and package
cfg=$t/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=vn.tormerel.navigation
PROPS
