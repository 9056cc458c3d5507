#!/usr/bin/env bash
# Runs the Kotlin 1.7 compiler with the kotlin-android-extensions plugin (synthetic view imports).
# Arguments: compiler class path, compile class path, output folder, sources (folders, files or @list).
set -euo pipefail
compiler_cp=$1 cp=$2 out=$3
shift 3
plugin=$(tr ':' '\n' <<< "$compiler_cp" | grep kotlin-android-extensions)
# The test runtime's test-parameter-injector carries Kotlin 2 metadata, which crashes this compiler.
cp=$(tr ':' '\n' <<< "$cp" | grep -v -e test-parameter-injector -e '\.aar$' | paste -sd:)
mkdir -p "$out"
exec java -Xmx2g -cp "$compiler_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -Xskip-metadata-version-check -jvm-target 1.8 -nowarn \
  -Xnullability-annotations=@android.annotation:warn \
  -classpath "$cp:target/aar-classes:target/classes" -d "$out" \
  -Xplugin="$plugin" -P plugin:org.jetbrains.kotlin.android:package=com.selnotro.zhankebao \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@"
