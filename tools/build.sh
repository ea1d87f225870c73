#!/usr/bin/env bash
# Builds the Android app without Gradle. Maven (pom.xml) calls it after its dependency plugin has copied the
# AARs to target/aars, written the jar class paths and copied the Kotlin compiler to target/kotlinc:
#   tools/build.sh main <build folder> "<excluded sources>"   (compile phase)
#   tools/build.sh test <build folder>                        (test-compile phase)
# main: unpack the AARs' classes into target/aar-classes, compile the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_, write the libraries' R classes, then javac and kotlinc into
# target/classes. test: kotlinc src/test/java into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
ANDROID_ALL=$(tr ':' '\n' < $T/classpath-test.txt | grep '/android-all-')
MAIN_JARS=$(cat $T/classpath-main.txt)
TEST_JARS=$(cat $T/classpath-test.txt)
KOTLINC_CP=$(ls $T/kotlinc/*.jar | grep -v compose-compiler | paste -sd:)
COMPOSE_PLUGIN=$(ls $T/kotlinc/kotlin-compose-compiler-plugin-embeddable-*.jar)

kotlinc() {
  java -Xmx4g -Xss8m -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 17 -Xplugin="$COMPOSE_PLUGIN" -nowarn -Xnullability-annotations=@android.annotation:warn \
    -opt-in=androidx.compose.material3.ExperimentalMaterial3Api "$@"
}

# Newest modification time under the given paths, in seconds.
newest() { find "$@" -type f -printf '%T@\n' 2>/dev/null | sort -n | tail -1 | cut -d. -f1; }
stamp() { [ -f "$1" ] && cat "$1" || echo 0; }

unpack_aars() {
  [ "$(newest $T/aars)" -le "$(stamp $T/aar-classes.stamp)" ] && return
  rm -rf $T/aar $T/aar-classes && mkdir -p $T/aar $T/aar-classes
  for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-classes
    done
  done
  newest $T/aars > $T/aar-classes.stamp
}

resources() {
  local libres=$T/libres
  rm -rf $libres $T/gen && mkdir -p $libres $T/gen/app
  local args=(-S src/main/res)
  for d in $T/aar/*/; do
    local name=$(basename "$d")
    [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] || continue
    case "$name" in annotation-1*|core-1.5*|espresso*|junit-1*|monitor-*|runner-*|storage-*|ui-test*) continue;; esac
    cp -r "$d/res" "$libres/$name"
    # Debian's aapt links against framework-res of API 29: drop newer framework attributes and rewrite
    # the newer <id name=".."/> tag.
    find "$libres/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' {} +
    args+=(-S "$libres/$name")
  done
  aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" \
    -I $FRAMEWORK -F $T/resources.ap_ -J $T/gen/app --output-text-symbols $T/gen/app > $T/aapt.log
  # The app keeps its own R.java: every id in it has to be the id that aapt gave that name.
  awk 'FNR==NR { if ($1=="int") id[$2"."$3]=$4; next }
       /static final class/ { t=$5 } /public static int/ { n=$4; v=$6; sub(";","",v)
         if (sprintf("0x%08x", v) != id[t"."n]) { print "R.java: " t "." n " is " v ", aapt gave " id[t"."n]; bad=1 } }
       END { exit bad }' $T/gen/app/R.txt src/main/java/com/dalvatia/R.java
  # One R class per library package, holding that library's own names with the app's ids.
  for d in $T/aar/*/; do
    [ -s "$d/R.txt" ] || continue
    local pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    local out=$T/gen/lib/${pkg//.//}
    mkdir -p "$out"
    awk -v pkg="$pkg" 'FNR==NR { key=$2" "$3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); val[key]=$0; next }
      { key=$2" "$3; if (!(key in val) || seen[key]++) next; cls[$2]=cls[$2] "    public static " $1 " " $3 " = " val[key] ";\n" }
      END { printf "package %s;\n\npublic final class R {\n", pkg
            for (c in cls) printf "  public static final class %s {\n%s  }\n", c, cls[c]
            print "}" }' $T/gen/app/R.txt "$d/R.txt" > "$out/R.java"
  done
}

build_main() {
  local excludes=" $* "
  unpack_aars
  local sources=$(find src/main/java stubs -name '*.kt' 2>/dev/null | sort)
  local kept=() f
  for f in $sources; do [[ "$excludes" == *" $f "* ]] || kept+=("$f"); done
  local sig=$(printf '%s\n' "${kept[@]}" | md5sum | cut -c1-32)
  local cp="$ANDROID_ALL:$MAIN_JARS:$T/aar-classes"
  if [ "$(newest src/main stubs tools pom.xml)" -le "$(stamp $T/main.stamp)" ] && [ -f $T/main.sig ] \
     && [ "$(cat $T/main.sig)" = "$sig" ]; then
    echo "main: up to date"; return
  fi
  resources
  rm -rf $T/classes && mkdir -p $T/classes
  javac -nowarn -encoding UTF-8 --release 17 -cp "$cp" -d $T/classes \
    $(find src/main/java $T/gen/lib stubs -name '*.java' 2>/dev/null)
  echo "main: kotlinc ${#kept[@]} files"
  kotlinc -classpath "$cp:$T/classes" -d $T/classes "${kept[@]}"
  date +%s > $T/main.stamp
  echo "$sig" > $T/main.sig
}

build_test() {
  local sources=$(find src/test/java src/start/java -name "*.kt" 2>/dev/null)
  mkdir -p $T/test-classes
  [ -n "$sources" ] || return 0
  echo "test: kotlinc $(echo "$sources" | wc -l) files"
  kotlinc -classpath "$ANDROID_ALL:$TEST_JARS:$T/aar-classes:$T/classes" -d $T/test-classes $sources
  # Tells Robolectric where the app's manifest and compiled resources are.
  mkdir -p $T/test-classes/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalvatia\n' \
    "$PWD/src/main/AndroidManifest.xml" "$(realpath $T)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
  # Class path of the start command (pom.xml, execution "start").
  echo "-cp $T/test-classes:$T/classes:$ANDROID_ALL:$TEST_JARS:$T/aar-classes" > $T/start.args
}

case "$1" in
  main) shift 2; build_main $* ;;
  test) build_test ;;
esac
